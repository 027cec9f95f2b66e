#!/usr/bin/env bash
# Android build step that Maven runs in generate-sources (the pom's antrun execution).
# Unpacks the AARs that dependency:copy-dependencies put in TARGET/aar, puts their classes on the
# class path (TARGET/classes), has Debian's aapt write R for the app and for every library package
# with the same ids, and the resource APK that Robolectric loads through test_config.properties.
# Usage: android-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
unpacked=$target/aar-unpacked gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    # The androidx res/ clash with the support library's attrs; their R is still written below.
    case $(basename "$dir") in
        androidx.*) ;;
        *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;;
    esac
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^net\.alnotec\.acheradios$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.alnotec.acheradios
PROPS
