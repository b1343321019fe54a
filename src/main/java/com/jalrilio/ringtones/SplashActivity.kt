/*
 * Shows the splash layout and, when the base class's splash flow calls back, opens MainActivity
 * and finishes so back won't return here.
 */
package com.jalrilio.ringtones

import android.content.Intent
import android.os.Bundle

import com.library.base.BaseSplashActivity

class SplashActivity : BaseSplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        onStartSplash {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
