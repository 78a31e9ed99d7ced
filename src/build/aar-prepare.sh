#!/bin/sh
# aar-prepare.sh AAR_DIR JAVA_HOME R_GEN_DIR
# For every AAR_DIR/{main,test}/NAME.aar (copied there by maven-dependency-plugin):
#   - extract classes.jar (and libs/*.jar, R.txt, AndroidManifest.xml) into AAR_DIR/{main,test}/NAME/
#   - for main AARs with a non-empty R.txt: write R_GEN_DIR/<package path>/R.java, an ids-only R class
#     (like the R.jar Android's Gradle plugin compiles against): the AAR's own classes reference
#     <package>.R, which no classes.jar contains. Ids are placeholders in package 0x7e, so they never
#     collide with the library's own 0x7f resources; looking one up as a resource throws
#     Resources.NotFoundException (the AARs' resources are not in resources.ap_).
set -eu
aar_dir=$(cd "$1" && pwd)
jar=$2/bin/jar
gen=$3
rm -rf "$gen"
mkdir -p "$gen"
for a in "$aar_dir"/main/*.aar "$aar_dir"/test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d"
  mkdir -p "$d"
  (cd "$d" && "$jar" xf "$a" classes.jar libs R.txt AndroidManifest.xml)
  case "$a" in "$aar_dir"/test/*) continue ;; esac
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  out="$gen/$(echo "$pkg" | tr . /)/R.java"
  [ -f "$out" ] && continue   # two AARs with one package: keep the first
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -f - "$d/R.txt" "$d/R.txt" > "$out" <<'AWK'
# pass 1: give every non-styleable entry an id 0x7eTTEEEE; note which attr each styleable index names
FNR == NR {
  if ($1 == "int[]") { parent = $3; next }
  if ($2 == "styleable") { attrname[parent SUBSEP $4] = substr($3, length(parent) + 2); next }
  if (!($2 in tid)) { tid[$2] = ++nt; cnt[$2] = 0 }
  id[$2 SUBSEP $3] = sprintf("0x7e%02x%04x", tid[$2], cnt[$2]++)
  next
}
FNR == 1 { printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg }
NF == 0 { next }
$2 != cur { if (cur != "") print "  }"; cur = $2; printf "  public static final class %s {\n", cur }
$1 == "int[]" {
  parent = $3; line = $0
  sub(/^[^{]*\{/, "", line); sub(/\}.*$/, "", line); gsub(/[ \t]/, "", line)
  n = (line == "") ? 0 : split(line, v, ",")
  s = ""
  for (i = 1; i <= n; i++) {
    x = v[i]; an = attrname[parent SUBSEP (i - 1)]
    if ((x == "0x0" || x == "0") && (("attr" SUBSEP an) in id)) x = id["attr" SUBSEP an]
    s = s (i > 1 ? ", " : "") x
  }
  printf "    public static int[] %s = { %s };\n", $3, s
  next
}
$2 == "styleable" { printf "    public static int %s = %s;\n", $3, $4; next }
{ printf "    public static int %s = %s;\n", $3, id[$2 SUBSEP $3] }
END { if (cur != "") print "  }"; print "}" }
AWK
done
