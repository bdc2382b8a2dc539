#!/bin/bash
# Unpacks each AAR that copy-dependencies put in target/aar-files: its res/, manifest and R.txt
# into target/aars/<name>/ (read by app/aapt.sh), its classes.jar and libs/*.jar into target/classes;
# the test AARs (androidx.test:monitor, which Robolectric needs) into target/test-aar-classes.
set -e
cd "$(dirname "$0")/target"
rm -rf aars classes test-aar-classes
mkdir -p aars classes test-aar-classes
for f in aar-files/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "aars/$n"
    (cd "aars/$n" && jar xf "../../$f")
    for j in "aars/$n"/classes.jar "aars/$n"/libs/*.jar; do
        if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi
    done
done
for f in test-aar-files/*.aar; do
    (cd test-aar-classes && jar xf "../$f" classes.jar && jar xf classes.jar && rm classes.jar)
done
