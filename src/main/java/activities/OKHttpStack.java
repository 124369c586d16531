/*
 * A Volley HurlStack subclass that adds no behaviour of its own.
 */
package activities;

import com.android.volley.toolbox.HurlStack;

public class OKHttpStack extends HurlStack {
}
