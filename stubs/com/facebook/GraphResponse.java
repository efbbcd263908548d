// Stand-in for Facebook's Graph response: handed to the callback; the stand-in never fails.
package com.facebook;

public class GraphResponse {
}
