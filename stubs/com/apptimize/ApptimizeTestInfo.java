// Stand-in for the Apptimize SDK's ApptimizeTestInfo (com.apptimize.ApptimizeTestInfo), which no registry serves.
package com.apptimize;

public interface ApptimizeTestInfo {

    String getTestName();

    String getEnrolledVariantName();
}
