package model;

import java.util.Date;

public class DebugLogEntry {
    private final int id;
    private final String method;
    private final String url;
    private final String content;
    private final Date createdOn;

    public DebugLogEntry(int id, String method, String url, String content, Date createdOn) {
        this.id = id;
        this.method = method;
        this.url = url;
        this.content = content;
        this.createdOn = createdOn;
    }

    public int getId() {
        return this.id;
    }

    public String getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    public String getContent() {
        return this.content;
    }

    public Date getCreatedOn() {
        return this.createdOn;
    }
}
