/*
 * Holds the options for one ID processing request: health-card flag, card side (Front by default),
 * retry flag, and authentication and tamper sensitivities that both default to Normal.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantcommon.type.CardSide;

/**
 * Id options.
 *
 * the class configure id details for process data.
 */
public class IdOptions {

	public boolean isHealthCard;
	public CardSide cardSide = CardSide.Front;
	public boolean isRetrying = false;

	public enum AuthenticationSensitivity {
		Normal(0),
		High(1),
		Low(2);

		/**
		 * Integer code for the level: Normal 0, High 1, Low 2.
		 */
		public final int label;

		AuthenticationSensitivity(final int value) {
			label = value;
		}
	}

	public enum TamperSensitivity {
		Normal(0),
		High(1),
		Low(2);

		public final int label;

		TamperSensitivity(final int value) {
			label = value;
		}
	}

	public AuthenticationSensitivity authenticationSensitivity = AuthenticationSensitivity.Normal;
	public TamperSensitivity tamperSensitivity = TamperSensitivity.Normal;

}
