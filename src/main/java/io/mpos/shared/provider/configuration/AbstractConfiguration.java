/*
 * Keeps the state shared by the whitelist-checking configurations: processing options, merchant
 * details and a set of whitelisted accessories, read back through Configuration's getters.
 * Subclasses decide how matching works and what counts as configured. setWith fills the state from
 * another Configuration, and invalidate resets it.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractConfiguration implements Configuration {

    private ProcessingOptionsContainer processingOptionsContainer;

    /**
     * Starts as an empty LinkedHashSet, so iteration follows insertion order. The getter returns
     * this live set, and setWhitelistAccessories and invalidate change it in place, so a set
     * already handed out sees those changes; setWith instead swaps in a new set.
     */
    private Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();

    private MerchantDetails merchantDetails;

    /**
     * Copies the whitelist into a set of its own, so clearing either one leaves the other intact;
     * the other parts are copied by reference.
     */
    public void setWith(Configuration configuration) {
        processingOptionsContainer = configuration.getProcessingOptionsContainer();
        Set<WhitelistAccessory> accessories = configuration.getWhitelistAccessories();
        whitelistAccessories = accessories == null ? null : new LinkedHashSet<>(accessories);
        setMerchantDetails(configuration.getMerchantDetails());
    }

    public void setProcessingOptionsContainer(ProcessingOptionsContainer processingOptionsContainer) {
        this.processingOptionsContainer = processingOptionsContainer;
    }

    public void setWhitelistAccessories(Set<WhitelistAccessory> whitelistAccessories) {
        this.whitelistAccessories.clear();
        this.whitelistAccessories.addAll(whitelistAccessories);
    }

    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    @Override
    public ProcessingOptionsContainer getProcessingOptionsContainer() {
        return processingOptionsContainer;
    }

    @Override
    public Set<WhitelistAccessory> getWhitelistAccessories() {
        return whitelistAccessories;
    }

    @Override
    public MerchantDetails getMerchantDetails() {
        return merchantDetails;
    }

    @Override
    public void invalidate() {
        this.processingOptionsContainer = null;
        this.merchantDetails = null;
        // The whitelist is emptied, not nulled, so afterwards the getter returns an empty set. The
        // subclasses still report not configured, because the processing options are now null.
        this.whitelistAccessories.clear();
    }
}
