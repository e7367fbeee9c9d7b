/*
 * Bundles the login screen's root layout, login button and progress bar, all passed in through the
 * constructor.
 */
package tortelor.livetalk.videochat.randomchat.databinding

import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

class ActivityLoginBinding(val root: ConstraintLayout, val btnLogin: AppCompatButton, val progressBar: ProgressBar)
