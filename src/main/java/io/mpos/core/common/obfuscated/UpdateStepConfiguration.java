/*
 * Mutable record of one update step: whether it completed, a version name, and the configuration
 * items describing what is installed or required. Fields stay false or null until set.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.accessory.ConfigurationItem;

public class UpdateStepConfiguration {

    private boolean completed;

    private String name;

    /**
     * setItems stores the given array reference, so later changes made through that array are seen
     * here.
     */
    private ConfigurationItem[] items;

    public boolean getCompleted() {

        return completed;
    }

    public void setCompleted(boolean completed) {

        this.completed = completed;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public ConfigurationItem[] getItems() {

        return items;
    }

    public void setItems(ConfigurationItem[] items) {

        this.items = items;
    }

}
