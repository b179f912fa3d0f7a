package com.usercentrics.sdk;

/** Stand-in for the consent SDK's consent of one service. */
public class UsercentricsServiceConsent {
    private final String templateId;
    private final String dataProcessor;
    private final String version;
    private final boolean status;
    private final boolean essential;

    UsercentricsServiceConsent(String templateId, String dataProcessor, String version, boolean status, boolean essential) {
        this.templateId = templateId;
        this.dataProcessor = dataProcessor;
        this.version = version;
        this.status = status;
        this.essential = essential;
    }

    public String getTemplateId() { return templateId; }
    public String getDataProcessor() { return dataProcessor; }
    public String getVersion() { return version; }
    public boolean getStatus() { return status; }
    public boolean isEssential() { return essential; }
}
