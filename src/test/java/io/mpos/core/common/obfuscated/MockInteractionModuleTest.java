/*
 * Checks an account selection round trip through the mock module. The request must reach the
 * workflow interaction set on the accessory as exactly one ACCOUNT_SELECTION action. The response
 * passed to continueWithAction must then reach the listener as the chosen account type. One list
 * records what the workflow received and the other what the listener received. Both are compared
 * for exact contents, so a duplicated request or answer also fails.
 */
package io.mpos.core.common.obfuscated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mpos.errors.MposError;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.mock.MockPaymentAccessory;
import io.mpos.shared.transactions.actionresponse.TransactionActionInteracAccountSelectionResponse;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MockInteractionModuleTest {

    @Test
    void theAccountChosenThroughTheWorkflowReachesTheRequest() {
        DefaultMockConfiguration configuration = new DefaultMockConfiguration();
        DelayConfig noDelay = new DelayConfig(0, 0, 0, 0, 0, 0, 0, 0);
        // Zero delays are given to both the mock delay and the accessory, so callbacks do not
        // wait.
        MockPaymentAccessory accessory = new MockPaymentAccessory(configuration, null, new DefaultMockDelay(noDelay, new Breakpoints()), noDelay);
        MockInteractionModule module = new MockInteractionModule(configuration, accessory);
        List<TransactionAction> requested = new ArrayList<>();
        // Only requested actions are recorded. The workflow's continueWithAction does nothing
        // because the test delivers the answer through the module instead.
        accessory.setWorkflowInteraction(new WorkflowInteraction() {
            @Override public void requestAction(TransactionAction action, TransactionActionSupport support) { requested.add(action); }
            @Override public void continueWithAction(TransactionAction action, TransactionActionResponse response) { }
        });
        List<Object> answers = new ArrayList<>();
        module.requestAccountSelection(new InteractionCheckingSavingsSelectionListener() {
            @Override public void success(InteracAccountType selected) { answers.add(selected); }
            @Override public void failure(MposError error) { answers.add(error); }
        });
        // This is asserted before any answer is given, so the request must reach the workflow by
        // the time requestAccountSelection returns.
        assertEquals(List.of(TransactionAction.ACCOUNT_SELECTION), requested);
        module.continueWithAction(TransactionAction.ACCOUNT_SELECTION, new TransactionActionInteracAccountSelectionResponse(InteracAccountType.SAVINGS));
        // A failure callback would add an MposError instead, and the list would no longer equal
        // this one.
        assertEquals(List.of(InteracAccountType.SAVINGS), answers);
    }
}
