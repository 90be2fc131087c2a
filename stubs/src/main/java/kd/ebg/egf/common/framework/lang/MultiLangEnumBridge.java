package kd.ebg.egf.common.framework.lang;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stand-in for the gateway's localized enum text: a text with its resource key and project,
 * resolved through ResManager.
 */
public class MultiLangEnumBridge {

    private final String text;
    private final String resourceKey;
    private final String resourceProject;

    public MultiLangEnumBridge(String text, String resourceKey, String resourceProject) {
        this.text = text;
        this.resourceKey = resourceKey;
        this.resourceProject = resourceProject;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceKey, resourceProject, new Object[0]);
    }
}
