package jp.qualefen.noname.filechooser;

import static jp.qualefen.noname.filechooser.TestSupport.clearPrefs;

import jp.qualefen.noname.kloa.edittext.KLOAEditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the main activity, with empty settings, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    protected ActivityController<KLOAMainActivity> controller;
    protected KLOAMainActivity activity;
    protected KLOAEditText editText;

    @Before
    public void start() throws Exception {
        clearPrefs();
        controller = Robolectric.buildActivity(KLOAMainActivity.class).setup();
        activity = controller.get();
        editText = activity.findViewById(R.id.editText);
    }
}
