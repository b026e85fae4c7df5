#!/bin/bash
# Runs in generate-sources: compiles the app's res together with the res of its AARs with aapt (v1) into
# target/res.apk, writes R.java for the app and for every AAR package that has R symbols, and tells
# Robolectric where they are (com/android/tools/test_config.properties on the test classpath).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/generated-sources/r/se/synenia/media/reader/R.java ] && [ target/res.apk -nt android-deps.txt ] &&
  [ -z "$(find src/main/res src/main/AndroidManifest.xml scripts -newer target/res.apk)" ] && exit 0  # up to date
R=${MAVEN_REPO:-$HOME/.m2/repository}
T=target/aar
ANDROID_ALL=${ANDROID_ALL:-15-robolectric-14663667-2}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf target/generated-sources/r; mkdir -p $T/java target/test-classes/com/android/tools
fix() { # AAPT2-era library res -> aapt v1: expand <macro>s, <id> -> <item type="id">, no format on android: attrs
  { grep -rh '<macro ' $1/res || true; } | sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' > $1/macros.sed
  find $1/res -name '*.xml' -exec sed -i -E -f $1/macros.sed -e '/<macro /d' \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#' -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' {} +
  find $1/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +  # forward references
}
S=() P=()
while IFS=: read -r g a v t s; do
  [ "$t" = aar ] || continue
  d=$T/$g.$a
  [ -d $d ] || { unzip -qo "$R/${g//.//}/$a/$v/$a-$v.aar" 'res/*' AndroidManifest.xml R.txt -d $d 2>/dev/null || true; [ -d $d/res ] && fix $d; }
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)=$d/R.txt)
done < android-deps.txt
X=$T/android-extra # android resources newer than framework-res (API 29), with their ids from android.R of android-all
if [ ! -f $X.apk ]; then
  mkdir -p $X/res/values && echo '<manifest package="android"/>' > $X/AndroidManifest.xml
  aapt dump resources $FW | sed -n 's/.*spec resource 0x[0-9a-f]* android:^*\([a-z]*\)[a-z-]*\(\/[A-Za-z0-9_]*\):.*/\1\2/p' | sort -u > $X/old.txt
  javap -constants -cp "$R/org/robolectric/android-all/$ANDROID_ALL/android-all-$ANDROID_ALL.jar" \
    'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$id' 'android.R$string' 'android.R$integer' 'android.R$bool' |
    awk '/class android.R\$/{split($4,a,"$"); t=a[2]} /static final int .* = /{v=$7; sub(";","",v); print t"/"$5, v}' | sort | join -v1 - $X/old.txt |
    awk 'BEGIN{print "<resources>"; d["attr"]=""; d["color"]="#0000"; d["dimen"]="0dp"; d["integer"]="0"; d["bool"]="false"}
      {split($1,a,"/"); if (a[1]=="attr") printf "<attr name=\"%s\"/>", a[2]; else printf "<item type=\"%s\" name=\"%s\">%s</item>", a[1], a[2], d[a[1]]
       printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", a[1], a[2], $2} END{print "</resources>"}' > $X/res/values/values.xml
  aapt package -f -x -M $X/AndroidManifest.xml -S $X/res -I $FW -F $X.apk 2>/dev/null
fi
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW -I $X.apk \
  -m -J $T/java --output-text-symbols $T -F target/res.apk 2> $T/aapt.log || { grep -v 'ResourceType W' $T/aapt.log; exit 1; }
# R.java: all symbols (final ids) for the app; each AAR package gets its own R.txt symbols with those ids (as AGP does)
genr() { # package, R.txt of wanted symbols, "final " or ""
  mkdir -p target/generated-sources/r/${1//.//}
  awk -v pkg=$1 -v fin="$3" 'NR==FNR { l[$2" "$3]=$0; next } ($2" "$3) in l { split(l[$2" "$3], p, " "); v=l[$2" "$3]
      sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); b[p[2]]=b[p[2]] "    public static " fin p[1] " " p[3] " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (t in b) printf "  public static final class %s {\n%s  }\n", t, b[t]; print "}" }' \
    $T/R.txt $2 > target/generated-sources/r/${1//.//}/R.java
}
for p in se.synenia.media.reader se.synenia.media.reader.base; do genr $p $T/R.txt "final "; done
for p in "${P[@]}"; do genr ${p%%=*} ${p#*=} ""; done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=se.synenia.media.reader\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/res.apk" > target/test-classes/com/android/tools/test_config.properties
