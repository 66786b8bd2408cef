/*
 * Holds an imaging service version as three long numbers and a version string, all fixed at
 * construction.
 */
package de.ralvilor.bluelineimpl.interfaces;

public class ImagingServiceVersion {
    private long major;
    
    private long minor;
    
    private long build;
    
    private String version;
    
    /**
     * A null major, minor or build becomes 0L, so a missing part reads as 0; version is stored as
     * passed, null included.
     */
    public ImagingServiceVersion(Long major, Long minor, Long build, String version) {
        this.major = (major != null) ? major.longValue() : 0L;
        this.minor = (minor != null) ? minor.longValue() : 0L;
        this.build = (build != null) ? build.longValue() : 0L;
        this.version = version;
    }
    
    public long getMajor() {
        return this.major;
    }
    
    public long getMinor() {
        return this.minor;
    }
    
    public long getBuild() {
        return this.build;
    }
    
    public String getVersion() {
        return this.version;
    }
}
