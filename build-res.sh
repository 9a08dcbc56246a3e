#!/bin/bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every (transitive) .aar to target/aars/.
#  1. each aar is unzipped to target/aars/<groupId>.<artifactId>/; its classes.jar (+ libs/*.jar) is unzipped into
#     target/classes, which is on the classpath of kotlinc, javac and surefire (Maven never puts an .aar there)
#  2. aapt (v1, Debian) compiles app res + every aar's res into
#     target/generated-sources/r/**/R.java (app R + one R per library package, non-final ids) and
#     target/resources.ap_ (resources.arsc + binary xml + manifest), read by Robolectric via test_config.properties
set -euo pipefail
T=target; GEN=$T/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
mkdir -p "$GEN" $T/classes $T/fw-stub/res/values
RES=(-S src/main/res); PKGS=(com.brivaza.bfandroid com.brivaza.bfsdk com.brivaza.bfcommon)
for aar in $T/aars/*.aar; do
  d=${aar%.aar}/; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d"res ]; then
    # aapt2-only syntax that aapt v1 rejects ("Found tag id where item is expected")
    find "$d"res -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    # and a format on a framework attr inside a styleable ("Attribute android:translationX has already been defined")
    find "$d"res -path '*/values*/*.xml' -exec sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    RES+=(-S "$d"res)
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
# framework attrs newer than API 29 that the aars use (core >= 1.7 uses android:lStar, API 31): a stub
# package "android" (aapt -x gives it id 0x01) with their real ids (javap -constants 'android.R$attr' on android-all)
cat > $T/fw-stub/AndroidManifest.xml <<'X'
<manifest package="android"/>
X
cat > $T/fw-stub/res/values/attrs.xml <<'X'
<resources>
  <attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
aapt package -f -x -M $T/fw-stub/AndroidManifest.xml -S $T/fw-stub/res -F $T/fw-stub.apk
# warnings "entry index(1607) is beyond type entryCount(1543)" come from the stub and are harmless
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" -I $T/fw-stub.apk \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$GEN" -F $T/resources.ap_ 2> >(grep -v 'is beyond type entryCount\|entry count inconsistent' >&2)
# the tree already holds these three library R classes: aapt must not write them again
rm -f $GEN/androidx/lifecycle/ktx/R.java $GEN/androidx/lifecycle/viewmodel/ktx/R.java $GEN/androidx/lifecycle/viewmodel/savedstate/R.java
