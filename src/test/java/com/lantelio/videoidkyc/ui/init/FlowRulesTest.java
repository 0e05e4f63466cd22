/*
 * Drives FlowManagerImpl over a small JSON config and records, in order, each screen the SDK bus
 * is asked to load, each final SDK result and each unexpected close. The config has a pre-flow
 * with one MESSAGE node and one flow whose nodes link to each other by index through success,
 * failure and back edges. The product selection screen sits between the pre-flow and the flow as a
 * bridge. Each test starts the manager, feeds it module results or back presses, and compares the
 * recorded event list or the exception thrown.
 */
package com.lantelio.videoidkyc.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.base.flow.flowmanager.FlowManager;
import com.lantelio.base.flow.flowmanager.FlowManagerImpl;
import com.lantelio.base.flow.module.FlowModule.FlowModuleResult;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.videoidkyc.ui.base.BaseModuleFactory;
import com.lantelio.videoidkyc.ui.base.SimpleModuleFactory;
import com.lantelio.vikycapi.api.model.ClientConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import static com.lantelio.vikycapi.FlowConstants.ModuleCode.MESSAGE;
import static com.lantelio.vikycapi.FlowConstants.ModuleCode.PRODUCT_SELECT;
import static com.lantelio.vikycapi.FlowConstants.ModuleCode.RESULT;

/**
 * The flow rules: FlowManagerImpl on a LocalClientConfig, driving the start screen presenter's
 * flow callback, which loads the module screens through the SDK's module factory.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowRulesTest {

    /**
     * In flow 1, node 0 (first) goes to node 1 (RESULT) on success and to node 2 (retry) on
     * failure, retry returns to node 0 on success, and RESULT's back edge leads to node 0.
     * flow_hierarchy lists a single product, PAN card, with fid 1.
     */
    private static final ClientConfig CONFIG = new Gson().fromJson("{'version': '4.2',"
            + " 'pre_flow': {'nodes': [{'module': 'MESSAGE', 'params': {'message': 'welcome'}}]},"
            + " 'flows': [{'id': 1, 'nodes': ["
            + "   {'module': 'MESSAGE', 'params': {'message': 'first'}, 'success': 1, 'failure': 2},"
            + "   {'module': 'RESULT', 'back': 0},"
            + "   {'module': 'MESSAGE', 'params': {'message': 'retry'}, 'success': 0}]}],"
            + " 'flow_hierarchy': [{'code': 'PAN', 'name': 'PAN card', 'fid': 1}]}", ClientConfig.class);

    /**
     * Filled by the bus subscribers in setUp and compared as a whole at the end of each test.
     */
    private final List<String> events = new ArrayList<>();
    private SdkComponent sdk;
    private FlowManager flowManager;

    @Before
    public void setUp() throws Exception {
        sdk = BaseActivity.getSdkComponent(RuntimeEnvironment.getApplication());
        InitContract.InitPresenterImpl presenter = new InitContract.InitPresenterImpl(sdk.sdkBus(), sdk.dm());
        // The flow callback builds each screen through this factory, so it must be set before the
        // flow manager starts.
        presenter.moduleFactory = new BaseModuleFactory.Builder().addModuleFactory(SimpleModuleFactory.newInstance()).build();
        // Records each fragment as its class name followed by its message in-param; screens built
        // without a message, such as ProductSelectFragment and ResultFragment, record null.
        sdk.sdkBus().loadModuleFragment.subscribe(fragment ->
                events.add(fragment.getClass().getSimpleName() + " " + fragment.getInParams().get("message")));
        sdk.sdkBus().sdkResult.subscribe(json -> events.add("done"));
        sdk.sdkBus().unexpectedlyCloseSdk.subscribe(error -> events.add("closed " + error.first));
        // The enum set lists the module codes that can be served; LocalClientConfig checks the
        // config's modules against it, as the last test shows.
        flowManager = new FlowManagerImpl(new LocalClientConfig(CONFIG, EnumSet.of(PRODUCT_SELECT, MESSAGE, RESULT)),
                presenter.flowManagerCallback);
        // Sets the selected flow id to 1, the fid of the only product, so passing the product
        // screen enters flow 1.
        sdk.dm().setSelectedFlowId(1);
    }

    @Test
    public void successAndFailureEdgesLeadFromThePreFlowThroughTheBridgeToTheFlowsEnd() throws Exception {
        flowManager.start();
        // Traced after start: welcome succeeds to the product screen, which succeeds into first;
        // FAILED takes the failure edge to retry; retry succeeds back to first; first succeeds to
        // RESULT; and RESULT's success ends the flow with the SDK result, recorded as done.
        for (FlowModuleResult.Status status : Arrays.asList(FlowModuleResult.Status.SUCCESS, FlowModuleResult.Status.SUCCESS,
                FlowModuleResult.Status.FAILED, FlowModuleResult.Status.SUCCESS, FlowModuleResult.Status.SUCCESS,
                FlowModuleResult.Status.SUCCESS)) {
            flowManager.onFlowResult(new FlowModuleResult(null, status));
        }

        assertEquals(Arrays.asList("MessageFragment welcome", "ProductSelectFragment null", "MessageFragment first",
                "MessageFragment retry", "MessageFragment first", "ResultFragment null", "done"), events);
    }

    @Test
    public void backEdgesLeadBackThroughTheBridgeAndThePreFlowToClosing() throws Exception {
        flowManager.start();
        // Three successes pass welcome, the product screen and first, leaving RESULT on screen.
        flowManager.onFlowResult(new FlowModuleResult(null, FlowModuleResult.Status.SUCCESS));
        flowManager.onFlowResult(new FlowModuleResult(null, FlowModuleResult.Status.SUCCESS));
        flowManager.onFlowResult(new FlowModuleResult(null, FlowModuleResult.Status.SUCCESS));
        // Cleared so that only the screens reached by going back are compared.
        events.clear();
        // RESULT's back edge leads to first, first goes back to the product screen, that goes back
        // to welcome, and going back from welcome, the first pre-flow node, closes the SDK with
        // error 111.
        for (int i = 0; i < 4; i++) {
            flowManager.onFlowModuleBack();
        }

        assertEquals(Arrays.asList("MessageFragment first", "ProductSelectFragment null", "MessageFragment welcome",
                "closed 111"), events);
    }

    @Test
    public void aFailureFromTheBridgeIsRefusedAsAnInvalidFlow() throws Exception {
        flowManager.start();
        flowManager.onFlowResult(new FlowModuleResult(null, FlowModuleResult.Status.SUCCESS));

        // A FAILED result while the product screen is current throws InvalidFlowException instead
        // of moving to another node.
        assertThrows(InvalidFlowException.class,
                () -> flowManager.onFlowResult(new FlowModuleResult(null, FlowModuleResult.Status.FAILED)));
    }

    @Test
    public void aFlowWithAModuleNoFactoryServesIsRefused() {
        // Without RESULT in the set, the config's RESULT node has no module to serve it, so the
        // constructor throws before any flow can run.
        assertThrows(ModuleNotAvailableException.class,
                () -> new LocalClientConfig(CONFIG, EnumSet.of(PRODUCT_SELECT, MESSAGE)));
    }
}
