// Stand-in for BioDigital's HumanKit type com.biodigital.humansdk.HKAnnotation, which no registry serves; the stand-in viewer never sends one.
package com.biodigital.humansdk;

public class HKAnnotation {
}
