package androidx.fragment.app

import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

/** activity_login's view binding: n the root layout, o the login button, p the progress bar. */
class l0_2(val n: ConstraintLayout, val o: AppCompatButton, val p: ProgressBar)
