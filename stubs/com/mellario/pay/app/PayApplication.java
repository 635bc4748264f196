// Stand-in for the SMS billing SDK's application hook; the billing service is not rebuilt here.
package com.mellario.pay.app;

import android.content.Context;

public class PayApplication {
	public void applicationOnCreat(Context context) {
	}
}
