/*
 * Describes one installed software package: id, version, logo path, name, car folder, link path,
 * language codes and a numeric type, with a toString that joins the main fields.
 */
package com.zalrivo.mobvdt200.bean;

import java.util.Set;

public class LocalSoftwareInfo {
    private String softwareID;
    private String version;
    private String carLogoPath;
    private String softwareName;
    private String carFolder;
    private String linkPath;

    private Set<String> langCodes;
    /**
     * Stays -1 until setSoftwareType is called.
     */
    private int softwareType = -1;

    public String getCarFolder() {
        return carFolder;
    }

    public void setCarFolder(String carFolder) {
        this.carFolder = carFolder;
    }

    public int getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(int type) {
        this.softwareType = type;
    }

    public String getSoftwareID() {
        // Never returns null: an unset id reads as "".
        return softwareID == null ? "" : softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    /**
     * Keeps the caller's set reference, so later changes to that set are seen through this field.
     */
    public void setLanguageCode(Set<String> langCodes) {
        this.langCodes = langCodes;
    }

    public String getCarLogoPath() {
        return carLogoPath;
    }

    public void setCarLogoPath(String carLogoPath) {
        this.carLogoPath = carLogoPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each field is followed by two spaces, the last one included; a null version, logo, name
        // or folder appears as "null", while the id goes through getSoftwareID and so shows as
        // empty.
        builder.append(getSoftwareID()).append("  ");
        builder.append(getVersion()).append("  ");
        builder.append(getCarLogoPath()).append("  ");
        builder.append(getSoftwareName()).append("  ");
        builder.append(getCarFolder()).append("  ");
        return builder.toString();
    }
}
