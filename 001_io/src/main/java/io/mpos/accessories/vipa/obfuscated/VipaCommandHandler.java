/*
 * Sends one prepared command and tells a DisplayResultListener whether the accessory answered with
 * a solicited reply or with an error. The reply's content is never read: any response routed here
 * counts as success, while status-word errors and transport failures both go to onFailure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;

public final class VipaCommandHandler implements VipaStepHandler {
    private ApduCommandSource command;
    /**
     * Always a SolicitedEmptyCommand, since both public constructors supply one; getCommands
     * reports it as the only reply this handler waits for.
     */
    private VipaCommand expectedResponse;
    private AccessoryIo accessory;
    private DisplayResultListener listener;
    private boolean expectAck;

    public VipaCommandHandler(ApduCommandSource command, AccessoryIo accessory, boolean expectAck, DisplayResultListener listener) {
        this(command, new SolicitedEmptyCommand(), accessory, expectAck, listener);
    }

    public VipaCommandHandler(ApduCommandSource command, AccessoryIo accessory, DisplayResultListener listener) {
        // Same as the other public constructor with expectAck false, so start uses the
        // one-argument sendCommand.
        this(command, new SolicitedEmptyCommand(), accessory, false, listener);
    }

    private VipaCommandHandler(ApduCommandSource command, VipaCommand expectedResponse, AccessoryIo accessory, boolean expectAck, DisplayResultListener listener) {
        this.command = command;
        this.expectedResponse = expectedResponse;
        this.accessory = accessory;
        this.expectAck = expectAck;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends VipaCommand> getCommands() {
        return Collections.singleton(this.expectedResponse);
    }

    @Override
    public final void start() {
        // With expectAck set, the two-argument overload is called with true; otherwise the plain
        // overload is used.
        if (this.expectAck) this.accessory.sendCommand(this.command, true);
        else this.accessory.sendCommand(this.command);
    }

    @Override
    public final void handleResponse(VipaResponse response, VipaCommand unusedRequest) {
        this.listener.onSuccess(this);
    }

    @Override
    public final void handleError(VipaResponse response) {
        this.listener.onFailure(
                this,
                new DefaultMposError(
                        ErrorType.ACCESSORY_ERROR,
                        "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())
                )
        );
    }

    @Override
    public final void handleFailure(MposError error) {
        this.listener.onFailure(this, error);
    }
}
