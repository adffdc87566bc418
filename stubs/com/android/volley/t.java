// Stand-in for a Volley error class that the app imports and the served Volley 1.2.1 lacks.
package com.android.volley;

public class t extends VolleyError {
}
