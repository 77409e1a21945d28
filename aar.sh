#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar/{compile,test}/.
# 1. Maven puts no AAR on a class path: unzip each AAR's classes.jar (and libs/*.jar) into target/classes
#    (compile scope) or target/test-classes (test scope).
# 2. Library R classes (and the project's own resources and assets) are not in the AARs: aapt links all AAR res/ folders once, writes R.java for every library
#    package that has resources (same ids for all), and target/resources.ap_, the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

res=(); pkgs=(); assets=()
[ -d src/main/res ] && res+=(-S src/main/res)
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d" "$out"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  # react-android is here for its classes (I18nUtil); its resources need appcompat, which is not linked
  case "$aar" in *react-android*) rm -rf "$d/res" "$d/R.txt" ;; esac
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand; API 29's framework-res.apk lacks android:lStar
    # (API 31, in androidx.core's ColorStateListItem): a local attr keeps R.styleable.ColorStateListItem_android_lStar
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item name="\1" type="id"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"
