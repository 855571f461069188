#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack each AAR's classes into the class
# output (jetifying the libraries that were compiled against android.support), merge the
# libraries' res with the app's through Debian's aapt (R for the app and every library, the
# .ap_ resource package with the assets), and tell Robolectric where they are.
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aars $T/generated-sources/r

unpack() { # unpack <aar> <class output dir>
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar); dir=$T/aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        if [[ $aar == */io/github/scwang90/* ]]; then # SmartRefreshLayout
            java -cp "$T/jetifier/*" build/Jetify.java "$dir/classes.jar" "$dir/classes-jetified.jar"
            mv "$dir/classes-jetified.jar" "$dir/classes.jar"
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
}

IFS=: read -r -a MAIN < $T/aar-main.txt || true
IFS=: read -r -a ALL < $T/aar-test.txt || true
RES=(); PKGS=()
for aar in "${MAIN[@]}"; do
    [ -n "$aar" ] || continue
    unpack "$aar" $T/classes
    dir=$T/aars/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
done
for aar in "${ALL[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat $T/aar-main.txt):" in *":$aar:"*) continue ;; esac
    unpack "$aar" $T/test-classes
done

# This aapt predates some resource syntax the libraries use: rewrite it in their unpacked copies.
for d in $T/aars/*/res; do
    grep -rlE '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=' "$d" 2>/dev/null | while read -r f; do
        sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' "$f"
    done || true
done
# Forward @id references in library layouts need the ids declared up front.
mkdir -p $T/ids/values
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aars/*/res 2>/dev/null | sed -E 's/@\+?id\///' | sort -u |
      sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > $T/ids/values/ids.xml

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(printf '%s\n' "${PKGS[@]}" com.duoyou.develop | sort -u | paste -sd:)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/ids \
    "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r \
    --extra-packages "$EXTRA" -F $T/resources.ap_

base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.lanvilin.duoyou
PROPS
