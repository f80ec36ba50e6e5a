package com.telmezo.custom;

import com.telmezo.data.models.User;
import com.telmezo.stubs.ApiStub;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the API stand-in on the port of the api_base_url setting;
 * background requests run at once
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final File SAMPLE = new File("stubs/sample.json");
	protected static ApiStub _stub;

	@BeforeClass
	public static void startStub() throws Exception {
		RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
		if(_stub == null) {
			_stub = new ApiStub(28089, SAMPLE);
		}
	}

	@After
	public void reloadStub() throws Exception {
		_stub.load(SAMPLE);
	}

	protected static User signIn() {
		Application.Injector injector = Application.injector();
		return injector.userRepository().authenticateWithCredentials("ana@morningnotes.test", "listen-4-ever")
			.flatMap(token -> injector.userManager().login(token))
			.blockingFirst();
	}

	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}
}
