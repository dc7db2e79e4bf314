package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.MaintenanceKnowledgeResultData;

/**
 * Asks for maintenance knowledge: without a brand id the general list (titles and brand ids), with
 * one the entries of that brand with their content.
 */
public class MaintenanceKnowledgeNetEngine extends BaseNetEngine {

    public MaintenanceKnowledgeNetEngine() {
        mResultData = new MaintenanceKnowledgeResultData();
    }

    public MaintenanceKnowledgeNetEngine(String brandId) {
        // this() must run first so the result data is set; the brand id is then the only
        // difference.
        this();
        mParams.put("brandId", brandId);
    }

    @Override
    protected String getCommand() {
        return "maintenance_knowledge";
    }
}
