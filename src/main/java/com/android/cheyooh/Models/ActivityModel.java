package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * An activity (promotion) page: its name, banner picture and address; with hasTab 1 the page has
 * two tabs, each with its title and address.
 */
public class ActivityModel implements Serializable {
    /**
     * Keep this at 1L so serialized pages still read.
     */
    private static final long serialVersionUID = 1L;

    private String activityName;
    private String activityPic;
    private String acticityUrl;
    /**
     * Only when hasTab is 1 do the left and right titles and addresses apply.
     */
    private int hasTab;
    private String leftTitle;
    private String leftUrl;
    private String rightTitle;
    private String rightUrl;

    public String getActivityName() {
        return activityName;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public String getActicityUrl() {
        return acticityUrl;
    }

    public int getHasTab() {
        return hasTab;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public String getLeftUrl() {
        return leftUrl;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public String getRightUrl() {
        return rightUrl;
    }
}
