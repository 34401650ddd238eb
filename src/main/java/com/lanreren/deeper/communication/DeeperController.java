/*
 * Holds the sonar settings of one connector and, while attached to a handler, turns each change
 * into a message whose arg1 is the setting code. The codes are 601 for frequency, 602 imaging, 603
 * scanning, 604 LED, 605 GPS and 606 start scanning. While detached, setters only update the local
 * fields. attach then sends frequency, imaging, scanning and LED again through the new handler.
 */
package com.lanreren.deeper.communication;

import android.os.Handler;

public final class DeeperController {


	// обработчик событий
	private volatile Handler handler;

	// включено ли сканирование
	private boolean scanning;

	private boolean gpsEnabled;

	// частота сонара
	private Frequency frequency;

	// режим эхолота
	private Imaging imaging;

	public enum Frequency {
		kHz90, kHz290, kHz120, Low, Med, High
	}

	public enum Imaging {
		Basic, Detailed, IceHole
	}

	public enum LED {
		Off, Flashing
	}

	// значение светодиода (LED)
	private LED led;

	public DeeperController() {
		scanning = true;
		frequency = Frequency.kHz90;
		imaging = Imaging.Detailed;
		led = LED.Off;
	}

	public final Frequency getFrequency() {
		return frequency;
	}

	public final Imaging getImaging() {
		return imaging;
	}

	public final boolean isScanning() {
		return scanning;
	}

	public final LED getLed() {
		return led;
	}

	public final void setFrequency(Frequency freq) {
		// Codes run from 1 to 6 in enum order, so kHz120 sends 3; a null argument leaves the
		// frequency unchanged and sends 1.
		int cmd = 1;
		if (freq == Frequency.kHz90) {
			frequency = Frequency.kHz90;
		} else if (freq == Frequency.kHz290) {
			frequency = Frequency.kHz290;
			cmd = 2;
		} else if (freq == Frequency.kHz120) {
			frequency = Frequency.kHz120;
			cmd = 3;
		} else if (freq == Frequency.Low) {
			frequency = Frequency.Low;
			cmd = 4;
		} else if (freq == Frequency.Med) {
			frequency = Frequency.Med;
			cmd = 5;
		} else if (freq == Frequency.High) {
			frequency = Frequency.High;
			cmd = 6;
		}

		// Copied to a local so that a detach on another thread between the null check and the send
		// cannot cause a null dereference.
		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(601,
					cmd, 0).sendToTarget();
		}
	}

	public final void setImaging(Imaging imaing) {
		// Basic sends 1 and IceHole sends 2; anything else, null included, stores Detailed and
		// sends 0.
		int cmd = 0;
		if (imaing == Imaging.Basic) {
			imaging = Imaging.Basic;
			cmd = 1;
		} else if (imaing == Imaging.IceHole) {
			imaging = Imaging.IceHole;
			cmd = 2;
		} else {
			imaging = Imaging.Detailed;
		}

		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(602, cmd, 0)
					.sendToTarget();
		}
	}

	public final void setScanning(boolean value) {
		scanning = value;

		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(603,
					scanning ? 1 : 0, 0).sendToTarget();
		}
	}



	/**
	 * Sends a start request without changing the stored scanning flag.
	 */
	public final void startScanning() {
		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(606, 1, 0).sendToTarget();
		}
	}

	public final void setLed(LED value) {
		// Flashing sends 1; Off or null stores Off and sends 0.
		int cmd = 0;
		if (value == LED.Flashing) {
			led = value;
			cmd = 1;
		} else {
			led = LED.Off;
		}

		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(604, cmd, 0)
					.sendToTarget();
		}
	}

	final void attach(Handler handler, int model) {
		// Attaching the same handler again does nothing, so settings are resent only when the
		// handler changes.
		if (this.handler != handler) {
			this.handler = handler;


			// models 4 to 7 start at medium frequency
			if(model == 4 ||
					model == 5||
					model == 6||
					model == 7){

				// Overrides any frequency chosen before attaching.
				frequency = Frequency.Med;
			}
			// resend the current settings through the new handler
			setFrequency(frequency);
			setImaging(imaging);
			setScanning(scanning);
			setLed(led);

		}
	}

	final void detach() {
		handler = null;
	}

	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	public void setGpsEnabled(boolean enabled) {
		// The flag is stored only when a handler is attached; while detached the call has no
		// effect.
		Handler handler = this.handler;
		if (handler != null) {
			handler.obtainMessage(605, enabled ? 1 : 0, 0).sendToTarget();
			gpsEnabled = enabled;
		}
	}
}
