#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Debian's aapt makes R, for the app and for each
# androidx library, and the resource package that Robolectric reads. The AARs that Maven copied
# to target/aars are unpacked; their classes go to target/classes, on every class path.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools

res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
    dir="target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "$top/$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 knows the long form of an id item only
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r \
    -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=com.minetro.blefinder
EOF
