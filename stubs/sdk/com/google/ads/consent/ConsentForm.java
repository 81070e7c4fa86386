// Stand-in for the Google consent library (not served by Maven Central): the code only names the type.
package com.google.ads.consent;

public class ConsentForm {
}
