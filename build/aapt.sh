#!/bin/bash
# Compiles src/main/res with the support libraries' res (unpacked by the support module) into
# <target>/resources.ap_, writes R for every package the code names into
# <target>/generated-sources/r, and points Robolectric at both through test_config.properties.
set -e
root="$1"
target="$2"
aars="$root/support/target/aar"
packages="ru.pelraro:ru.pelraro.instantmessanger:ru.pelraro.libverify:ru.pelraro.instantmessanger.contacts:ru.pelraro.instantmessanger.flat.chat.sidebar:ru.pelraro.instantmessanger.sharing:ru.pelraro.voip"
sources=(-S "$root/src/main/res")
for dir in "$aars"/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sources+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${sources[@]}" \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.cyrevia.mobile.client
PROPS
