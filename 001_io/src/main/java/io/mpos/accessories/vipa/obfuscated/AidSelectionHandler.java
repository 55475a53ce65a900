/*
 * Runs one terminal step that shows a scrollable list of application identifiers and reports which
 * one the shopper picks. start sends the list command. onResponse turns a solicited reply into an
 * Integer result, and a solicited empty reply into a timeout abort. Status-word errors become
 * either a user abort or an accessory error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class AidSelectionHandler implements VipaStepHandler {
    private String aid;
    private final String[] aidList;
    private AccessoryIo accessory;
    private final AbortableCallback callback;

    public AidSelectionHandler(String aid, String[] aidList, AccessoryIo accessory, AbortableCallback<Integer> callback) {
        this.aid = aid;
        this.aidList = aidList;
        this.accessory = accessory;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends VipaCommand> getExpectedResponses() {
        // Only these two reply types are routed to onResponse, which tells them apart by class.
        return Arrays.asList(new SolicitedCommand(), new SolicitedEmptyCommand());
    }

    @Override
    public final void start() {
        this.accessory.send(new ScrollListCommand(this.aid, this.aidList));
    }

    @Override
    public final void onResponse(VipaResponse response, VipaCommand originalEvent) {
        if (originalEvent instanceof SolicitedCommand) {
            // The choice is the first byte of the option-id tag value, widened to int as a signed
            // byte, so the callback gets a plain number rather than raw TLV.
            this.callback.onResult(this, Integer.valueOf(VipaOptionId.fromTlv(TagExtractor.extractFirstPrimitive(VipaOptionId.TAG_BYTES, response.getTlv())).getValue()[0]));
        } else if (originalEvent instanceof SolicitedEmptyCommand) {
            this.callback.onAborted(this, AbortReason.TIMED_OUT);
        }
    }

    @Override
    public final void onError(MposError mposError) {
        this.callback.onError(this, mposError);
    }

    @Override
    public final void onErrorResponse(VipaResponse response) {
        // Status words are compared as signed values. Only the exact pair -97/67 counts as a
        // shopper abort; every other pair, such as -97/65, becomes ACCESSORY_ERROR with both bytes
        // in hex.
        if (response.getSw1() == -97 && response.getSw2() == 67) {
            this.callback.onAborted(this, AbortReason.USER_ABORTED);
            return;
        }
        this.callback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }
}
