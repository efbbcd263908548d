#!/usr/bin/env bash
# Build step run by Maven: puts each unpacked AAR's classes on the class path, compiles the app's
# resources with every AAR's res/ into R and a resource package, and tells Robolectric where they are.
set -euo pipefail
out=$1; root=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$root/src/main/res"); pkgs=()
for file in $(find "$out/aars" -name '*.aar' | sort); do
    aar=${file%.aar}; [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    [ -s "$aar/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
rm -f "$out/generated-sources/r/net/minemex/Manifest.java"  # the first commit holds it
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=net.minemex
PROPS
