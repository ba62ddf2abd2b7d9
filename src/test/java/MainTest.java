/*
 * Checks that starting Main registers it as LoaderActivity.m_Activity, puts m_View as its content
 * and leaves the engine's GL context and window surface current, the state the extension tests
 * build on.
 */
import static org.junit.Assert.assertSame;

import com.eltelor.scrabbleblitz2.Main;
import com.ideaworks3d.ixvitia.LoaderActivity;
import com.ideaworks3d.ixvitia.LoaderGL;
import com.ideaworks3d.ixvitia.LoaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.egl.EGL10;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    @Test
    public void mainStartsTheEngineWithItsSurfaceCurrent()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertSame(main, LoaderActivity.m_Activity);
        assertSame(main.m_View, ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        LoaderGL gl = LoaderView.m_LoaderGL;
        assertSame(gl.m_EglContext, gl.m_Egl.eglGetCurrentContext());
        assertSame(gl.m_EglSurface, gl.m_Egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
    }
}
