#!/usr/bin/env bash
# generate-sources: unpacks the AARs (classes into target/classes, res for aapt), copies the sources
# that compile (src/main/java less build/excluded.txt) to target/src, and has aapt make R and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/test-classes/com/android/tools
res_args=()
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  fi
  # Kotlin finds a library's top-level functions through its module file.
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# target/src is rebuilt each time, except for the E3 and EON parsers that ANTLR writes there
# (src/main/antlr4).
mkdir -p $T/src && find $T/src -type f ! -path "$T/src/app/parse/E3*" ! -path "$T/src/app/lexer/ConfigLexer*" \
  ! -path "$T/src/app/lexer/JavaEscapeParser*" -delete
(cd stubs && find . -type f -name "*.java" | xargs -r cp --parents -t ../$T/src)
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' \
  | grep -vxF -f ../../../build/excluded.txt | xargs -r cp --parents -t ../../../$T/src)

# The E3 parser from ANTLR, under the names the code calls it by.
sed -i -E -e 's/\bStatContext\b/ScriptBlock/g; s/\bvisitStat\b/visitStatBlock/g' \
  -e 's/\bZhiContext\b/ValueContext/g; s/\bvisitZhi\b/visitValue/g' \
  -e 's/\bNumvalueContext\b/NumValueContext/g; s/\bvisitNumvalue\b/visitNumValue/g' \
  -e 's/\bIfxContext\b/CondContext/g; s/\bSuanContext\b/ExprContext/g; s/\bNreturnContext\b/ReturnContext/g' \
  -e 's/\bLayoutruleContext\b/LayoutItemContext/g; s/\bvisitLayoutrule\b/visitLayout/g' \
  -e 's/\bvisitDatatype\b/parseDataType/g; s/\bvisitFunCall\b/parseFuncCall/g; s/\bvisitLine\b/parseLine/g' \
  -e 's/List<ChildContext> child\(\)/List<ChildContext> children()/' \
  $T/src/app/parse/E3*.java
# and the EON parser's.
sed -i -E -e 's/\bValueContext\b/BooleanContext/g; s/\blist\(\)/parseList()/g; s/\bfunc\(\)/parseFunc()/g' \
  -e 's/public (List<)?(ListContext>?) parseList\(\)/public \1\2 list()/; s/public (List<)?(FuncContext>?) parseFunc\(\)/public \1\2 func()/' \
  $T/src/app/lexer/JavaEscapeParser*.java

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $T/src -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
P
