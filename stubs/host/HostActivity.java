// Stand-in for the Flutter host activity that MainActivity extends. The Flutter engine and the
// app's Dart side are not rebuilt here; this plain Activity only lets MainActivity run.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
}
