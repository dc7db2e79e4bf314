package com.android.cheyooh.Models;

/**
 * A row of the tool box: type 0 a tool (its name, and its icon as a drawable id or, for the tools
 * the server adds, an image url; those open the page at url), type 1 an empty spacer row.
 */
public class ToolBoxModel {
    /**
     * 0 is a tool and 1 is a spacer. The int default makes every new instance a tool.
     */
    private int type;
    private String name;
    /**
     * 0 when unset. Tools from the server use imageUrl instead.
     */
    private int imageId;
    private String imageUrl;
    private String url;

    public ToolBoxModel() {
    }

    /**
     * For built-in tools: type 0, no imageUrl and no url.
     */
    public ToolBoxModel(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
