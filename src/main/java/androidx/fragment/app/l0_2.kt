package androidx.fragment.app

import android.view.View

/** activity_login's view binding: n the root layout, o the login button, p the progress bar. */
class l0_2(val n: View, val o: View, val p: View)
