#!/usr/bin/env bash
# Called by Maven (pom.xml) with the paths of the main and the test AARs. Maven puts no AAR on a
# class path, so their classes go into target/classes and target/test-classes; their res/ folders
# are linked with the app's by Debian's aapt into R.java and the resource apk that Robolectric reads.
set -euo pipefail
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resources=() packages=() n=0
unpack() { # AAR paths joined by ':', folder for their classes
    local aar dir
    for aar in ${1//:/ }; do
        n=$((n + 1)) dir="$target/aar/$n"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
        if [ -d "$dir/res" ] && [ "$2" = "$target/classes" ]; then
            resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$1" "$target/classes"
unpack "${2:-}" "$target/test-classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/app.apk"
echo "android_resource_apk=$PWD/$target/app.apk" > "$target/test-classes/com/android/tools/test_config.properties"
