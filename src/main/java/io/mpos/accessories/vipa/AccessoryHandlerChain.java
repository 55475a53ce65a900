package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ApduCommandSource;
import io.mpos.accessories.vipa.obfuscated.CommandEncoder;
import io.mpos.accessories.vipa.obfuscated.ProtocolConfig;
import io.mpos.accessories.vipa.obfuscated.VipaCommand;
import io.mpos.accessories.vipa.obfuscated.VipaResponse;
import io.mpos.accessories.vipa.obfuscated.VipaStepHandler;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VIPA session of one accessory: the steps that are running and wait for responses. Adding a
 * step starts it; each response read from the link is handed to the most recently added step that
 * waits for it. A step stays in the chain until it is removed.
 *
 * add/addHandler/start/execute and remove/removeHandler/completeStep are the names the callers use
 * for the same two operations.
 */
public final class AccessoryHandlerChain {
    private static final String TAG = "AccessoryHandlerChain";

    private final CommandEncoder commandEncoder;
    private final List<VipaStepHandler> handlers = new CopyOnWriteArrayList<>();

    public AccessoryHandlerChain(CommandEncoder commandEncoder) {
        this.commandEncoder = commandEncoder;
    }

    /**
     * Adds the step and starts it.
     */
    public void add(VipaStepHandler handler) {
        handlers.add(handler);
        handler.start();
    }

    public void addHandler(VipaStepHandler handler) {
        add(handler);
    }

    public void start(VipaStepHandler handler) {
        add(handler);
    }

    public void execute(VipaStepHandler handler) {
        add(handler);
    }

    /**
     * Takes the step out of the chain; later responses no longer reach it.
     */
    public void remove(VipaStepHandler handler) {
        if (handlers.remove(handler)) {
            handler.dispose();
        }
    }

    public void removeHandler(VipaStepHandler handler) {
        remove(handler);
    }

    public void completeStep(VipaStepHandler handler) {
        remove(handler);
    }

    /**
     * Drops every step without telling it.
     */
    public void reset() {
        List<VipaStepHandler> dropped = new ArrayList<>(handlers);
        handlers.clear();
        for (VipaStepHandler handler : dropped) {
            handler.dispose();
        }
    }

    /**
     * The link went away: every running step fails and is dropped.
     */
    public void clear() {
        List<VipaStepHandler> dropped = new ArrayList<>(handlers);
        handlers.clear();
        for (VipaStepHandler handler : dropped) {
            handler.handleFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "The accessory connection was lost"));
            handler.dispose();
        }
    }

    /**
     * The block frames that carry the command on the link.
     */
    public List<byte[]> encode(ApduCommandSource command, ProtocolConfig config) {
        return commandEncoder.encode(command, config);
    }

    /**
     * A solicited response reporting an error goes to the newest step that waits for a solicited
     * response. Any other response goes to the newest step with a matching command; among a
     * step's commands, the one with the most template steps wins, so an empty template only takes
     * what nothing more specific describes.
     */
    public void handleResponse(VipaResponse response) {
        List<VipaStepHandler> snapshot = new ArrayList<>(handlers);
        if (!response.isSuccessful()) {
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                VipaStepHandler handler = snapshot.get(i);
                if (waitsFor(handler, response.isUnsolicited())) {
                    handler.handleError(response);
                    return;
                }
            }
            Log.w(TAG, "No step waits for the error response " + response);
            return;
        }
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            VipaStepHandler handler = snapshot.get(i);
            VipaCommand match = findMatch(handler, response);
            if (match != null) {
                handler.handleResponse(response, match);
                return;
            }
        }
        Log.w(TAG, "No step waits for the response " + response);
    }

    private static boolean waitsFor(VipaStepHandler handler, boolean unsolicited) {
        for (VipaCommand command : handler.getCommands()) {
            if (command.getDirection().accepts(unsolicited)) {
                return true;
            }
        }
        return false;
    }

    private static VipaCommand findMatch(VipaStepHandler handler, VipaResponse response) {
        VipaCommand best = null;
        int bestSize = -1;
        for (VipaCommand command : handler.getCommands()) {
            if (!command.getDirection().accepts(response.isUnsolicited())) {
                continue;
            }
            int size = command.getTemplate().getSteps().size();
            if (size > bestSize && command.getTemplate().matches(response.getTlv())) {
                best = command;
                bestSize = size;
            }
        }
        return best;
    }
}
