/*
 * Holds one node of a tree of KYC entries: a title, value and key fixed at construction, a sort
 * order and nesting level, and a label and hint that can be set later. Children are appended
 * through addChild into a list that the constructor creates. getChildren returns that same list
 * rather than a copy, so callers can also change it directly.
 */
package com.lantelio.videoidkyc.kyc.model;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class KycRecord {
    private String title;
    private String value;
    private String key;
    private Integer sortOrder;
    private List<KycRecord> children;
    private int level;
    private String label;
    private String hint;

    public interface UploadListener {
        void onFileChosen(Activity activity, Uri fileUri);
    }

    public KycRecord(String title, String value, String key, Integer sortOrder, int level) {
        this.title = title;
        this.value = value;
        this.key = key;
        // The list is created here so that addChild works at once and a new record returns an
        // empty list, not null.
        this.children = new ArrayList<>();
        this.sortOrder = sortOrder;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void addChild(KycRecord child) {
        children.add(child);
    }

    public List<KycRecord> getChildren() {
        return children;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
