#!/bin/bash
# Makes R (for com.qualadex.android, com.fentetec.mobile.sdk and each library package) and the resource apk
# with Debian's aapt, over src/main/res and the library res that aars/unpack.sh left, after the fixes aapt1 needs
# in library res; writes BuildConfig and Robolectric's test_config.properties beside them.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
out=${1:-$app/target}
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/generated-sources/r/com/qualadex/android" "$out/test-config/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=com.fentetec.mobile.sdk
for d in "$root"/aars/target/aars/*/; do
    n=$(basename "$d")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # a library whose R the first commit holds (play core-common) keeps that one
    [ -d "$root/src/main/java/${p//.//}" ] && [ -f "$root/src/main/java/${p//.//}/R.java" ] || pkgs=$pkgs:$p
    if [ -d "$d/res" ]; then
        cp -r "$d/res" "$out/aar-res/$n"
        res+=(-S "$out/aar-res/$n")
    fi
done
find "$out/aar-res" -path '*/values*/*.xml' -exec perl -pi -e '
    s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
find "$out/aar-res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
# (4) material's <macro>s, which aapt1 does not know, are written out where @macro/ names them; (5) what needs a newer
# platform than aapt's (API 29) is left out: -v30+ folders and android:lStar; a dimen given as a fraction becomes an item
grep -rlE '<macro |@macro/' "$out/aar-res" | xargs -r perl -0777 -pi -e '
    BEGIN { for my $f (@ARGV) { open my $h, "<", $f; local $/; $_ = <$h>; $m{$1} = $2 while /<macro name="([^"]*)">([^<]*)<\/macro>/g } }
    s/\s*<macro name="[^"]*">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g'
rm -rf "$out"/aar-res/*/*-v3[0-9]*
find "$out/aar-res" -name '*.xml' -exec perl -pi -e 's/\s*<attr name="android:lStar"\/>//; s/\s+android:lStar="[^"]*"//g;
    s/<dimen name="([^"]*)">([\d.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/' {} +
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --custom-package com.qualadex.android --extra-packages "$pkgs"
# core reads android:lStar (left out above) through this index: it answers as core's own lStar
[ -f "$out/generated-sources/r/androidx/core/R.java" ] && perl -pi -e \
    's/^(\s*public static (?:final )?int ColorStateListItem_)lStar(\s*=\s*\d+;)$/$1lStar$2\n$1android_lStar$2/' \
    "$out/generated-sources/r/androidx/core/R.java"
cat > "$out/generated-sources/r/com/qualadex/android/BuildConfig.java" <<JAVA
package com.qualadex.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
JAVA
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.qualadex.android
PROPS
