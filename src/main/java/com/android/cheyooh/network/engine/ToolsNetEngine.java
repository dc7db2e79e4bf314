package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.ToolsResultData;

/**
 * Asks for the tools the server adds to the tool box.
 */
public class ToolsNetEngine extends BaseNetEngine {

    /**
     * Sends no parameters of its own; only the command selects the answer.
     */
    public ToolsNetEngine() {
        mResultData = new ToolsResultData();
    }

    @Override
    protected String getCommand() {
        return "tools";
    }
}
