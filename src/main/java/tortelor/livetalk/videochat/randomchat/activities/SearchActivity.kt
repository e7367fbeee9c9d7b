/*
 * Empty activity that the login screen starts after an MQTT success event.
 */
package tortelor.livetalk.videochat.randomchat.activities

import androidx.appcompat.app.AppCompatActivity

class SearchActivity : AppCompatActivity()
