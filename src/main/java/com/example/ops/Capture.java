/*
 * Reuses the library's barcode-scanning capture activity as a subclass with no added behaviour.
 */
package com.example.ops;

import com.journeyapps.barcodescanner.CaptureActivity;

public class Capture extends CaptureActivity {
}
