package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.ToolBoxModel;

import java.util.List;

/**
 * The tools the server adds to the tool box, each opening a page.
 */
public class ToolsResultData extends BaseResultData {
    /**
     * Filled from the toolModel key. Null when the answer lacks it.
     */
    private List<ToolBoxModel> toolModel;

    public List<ToolBoxModel> getToolModel() {
        return toolModel;
    }
}
