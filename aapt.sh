#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks every AAR of the resolved tree
# (copied to target/aar by maven-dependency-plugin) and merges their classes into target/aar-classes, then has Debian's aapt
# compile src/main/res with the AARs' res/ into R.java (one for each package) and into the
# resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

classes=$target/aar-classes
rm -rf "$classes" "$target/aar-unpacked" && mkdir -p "$classes"
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
done
for jar in "$target"/aar-unpacked/*/classes.jar "$target"/aar-unpacked/*/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
done

res=(-S "$base/src/main/res")
packages=com.mivovel
for dir in "$target"/aar-unpacked/*/; do
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/generated-test-resources/aapt/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.lordalix.help
PROPS
