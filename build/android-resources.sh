#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (see pom.xml). Does, for every AAR that Maven
# resolved (lists written by dependency:build-classpath):
#   1. unzips the AAR into target/aars/{classes|test-classes}-NN-artifactId-version/ (NN keeps
#      Maven's order and keeps android.arch.core:runtime and android.arch.lifecycle:runtime apart);
#   2. unzips its classes.jar (and libs/*.jar) into target/classes (test-scope AARs into
#      target/test-classes), so that javac, surefire and Robolectric see them;
#   3. collects its res/ (for aapt -S), its package (for --extra-packages, when it has an R.txt)
#      and its assets/ (merged into target/merged-assets);
# then runs aapt once to write R.java for the app and every library package and the resource
# APK that Robolectric loads (named by com/android/tools/test_config.properties).
#
# Usage: android-resources.sh BASEDIR BUILD_DIR AAPT FRAMEWORK_RES_APK
set -euo pipefail

basedir=$1
build=$2
aapt=$3
framework=$4

main=$basedir/src/main
aars=$build/aars
classes=$build/classes
test_classes=$build/test-classes
assets=$build/merged-assets
gen=$build/generated-sources/r
apk=$build/resources.apk

command -v "$aapt" >/dev/null || { echo "android-resources.sh: '$aapt' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-resources.sh: $framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Up to date? (the AAR lists are rewritten by dependency:build-classpath only when they change)
stamp=$build/android-resources.stamp
if [ -f "$stamp" ] && [ -f "$apk" ] && [ -d "$gen" ] && [ -d "$classes" ] && [ -d "$test_classes" ] &&
   [ -z "$(find "$basedir/pom.xml" "$0" "$build/aars-compile.txt" "$build/aars-test.txt" \
            "$main/AndroidManifest.xml" "$main/res" "$main/assets" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  echo "android-resources: up to date"
  exit 0
fi
rm -f "$stamp"
rm -rf "$aars" "$assets" "$gen"
mkdir -p "$aars" "$assets" "$gen" "$classes" "$test_classes"

res_args=(-S "$main/res")
extra_packages=()
app_package=$(grep -o 'package="[^"]*"' "$main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

# unpack_list LISTFILE CLASSES_DIR COLLECT_RESOURCES
unpack_list() {
  local list=$1 into=$2 collect=$3 n=0 aar name dir pkg jar
  [ -s "$list" ] || return 0
  # build-classpath writes one line of ':'-separated paths, in Maven's dependency order
  for aar in $(tr ':' '\n' < "$list"); do
    [ -f "$aar" ] || continue
    n=$((n + 1))
    name=$(basename "$aar" .aar)
    dir=$aars/$(basename "$into")-$(printf '%02d' "$n")-$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$into"; fi
    done
    [ "$collect" = yes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then
        extra_packages+=("$pkg")
      fi
    fi
    if [ -d "$dir/assets" ]; then
      cp -R "$dir/assets/." "$assets/"
    fi
  done
}

unpack_list "$build/aars-compile.txt" "$classes" yes
unpack_list "$build/aars-test.txt" "$test_classes" no

# the app's own assets win over the libraries'
if [ -d "$main/assets" ]; then
  cp -R "$main/assets/." "$assets/"
fi

# the floating-menu fork's R (tool/ToolUtils reads app drawables through it)
extra_packages+=(com.oguzdev.circularfloatingactionmenu.library)
packages=$(printf '%s\n' "${extra_packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

cmd=("$aapt" package -f -m --auto-add-overlay
  -M "$main/AndroidManifest.xml"
  -I "$framework"
  "${res_args[@]}"
  -A "$assets"
  -J "$gen"
  -F "$apk")
if [ -n "$packages" ]; then
  cmd+=(--extra-packages "$packages")
fi

printf '%q ' "${cmd[@]}" > "$build/aapt-command.txt"
echo >> "$build/aapt-command.txt"
"${cmd[@]}"
# the app keeps its own Manifest.java (the permission class aapt would write again)
rm -f "$gen/${app_package//.//}/Manifest.java"
touch "$stamp"
