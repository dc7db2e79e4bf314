package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.MaintenanceKnowledge;

import java.util.List;

/**
 * Maintenance knowledge entries: the list, or one brand's entries with content.
 */
public class MaintenanceKnowledgeResultData extends BaseResultData {
    /**
     * The same shape serves both answers. Null when the answer lacks knowledges.
     */
    private List<MaintenanceKnowledge> knowledges;

    public List<MaintenanceKnowledge> getKnowledges() {
        return knowledges;
    }
}
