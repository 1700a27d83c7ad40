package net.brasarel.brasarel;

import android.app.Activity;

public class A_Sticker extends Activity {
}
