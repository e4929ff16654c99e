#!/bin/sh
# Run by Maven in generate-sources, from the project folder. Needs Debian's aapt, android-framework-res, unzip.
# In:  target/aar/*.aar (copied by maven-dependency-plugin), target/aar-test/*.aar (test scope),
#      src/main/AndroidManifest.xml, src/main/res
# Out: AAR classes in target/classes (test-scope ones in target/test-classes), R.java files in
#      target/generated-sources/r, target/AndroidManifest.xml (app + libraries' components),
#      target/resources.ap_ and Robolectric's target/test-classes/com/android/tools/test_config.properties
set -eu
T=target; G=$T/generated-sources/r; FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$T/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
rm -rf $T/aars $G; mkdir -p $T/aars $G $T/classes $T/test-classes/com/android/tools $T/fwx/res/values

# 1. unpack AARs; their classes.jar (and libs/*.jar) go onto the class path via target/classes
for f in $T/aar/*.aar; do
  d=$T/aars/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
done
for f in $T/aar-test/*.aar; do
  if [ -f "$f" ]; then unzip -p "$f" classes.jar > $T/tmp.jar; unzip -qo $T/tmp.jar -d $T/test-classes; fi
done; rm -f $T/tmp.jar

# 2. rewrite aapt2-only resource syntax so aapt (v1) takes the libraries' res/
perl - $T/aars/*/res <<'PERL'
use strict; use warnings; use File::Find; use File::Path qw(remove_tree);
for my $res (@ARGV) {
  remove_tree($_) for grep { /-v([3-9]\d)$/ } glob("$res/*");  # API 30+ qualifiers: framework-res.apk is API 29
  my (@files, %macro); find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);
  my $read = sub { open my $h, '<', $_[0] or die; local $/; <$h> };
  for my $f (@files) { my $t = $read->($f); $macro{$1} = $2 while $t =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs }
  for my $f (@files) { my $t = $read->($f); my $o = $t;
    $t =~ s/<macro name="[^"]+">.*?<\/macro>\s*//gs;                             # aapt2 macros: inline them
    $t =~ s/\@macro\/([\w.]+)/$macro{$1} \/\/ die "macro $1"/ge;
    $t =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;             # <id name=".."/> shorthand
    $t =~ s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;       # format on android: attrs
    $t =~ s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
    $t =~ s/<dimen name="([^"]+)">([-\d.]+%p?)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
    $t =~ s/"\@id\//"\@+id\//g unless $f =~ m{/values[^/]*/[^/]*$};             # ids declared in another file
    if ($t ne $o) { open my $w, '>', $f or die; print $w $t; close $w } } }
PERL

# 3. merge the libraries' manifests into the app's (what AGP's manifest merger does, simplified):
#    their permissions/features and <application> components, same-named components' children joined
APP=$(pkg src/main/AndroidManifest.xml)
perl - "$APP" src/main/AndroidManifest.xml $T/aars/*/AndroidManifest.xml > $MANIFEST <<'PERL'
use strict; use warnings;
my ($app, $main, @libs) = @ARGV; my (@order, %comp, $uses);
my $read = sub { open my $h, '<', $_[0] or die; local $/; my $t = <$h>; $t =~ s/<!--.*?-->//gs; $t };
for my $f (@libs) { my $t = $read->($f);
  $t =~ s/\$\{applicationId\}/$app/g; $t =~ s/\s+tools:\w+="[^"]*"//g;
  $uses .= "    $1\n" while $t =~ /(<uses-(?:permission|feature)\b[^>]*\/>)/gs;
  my ($body) = $t =~ /<application\b[^>]*>(.*?)<\/application>/s or next;
  while ($body =~ /(<(provider|receiver|service|activity)\b([^>]*?)(?:\/>|>(.*?)<\/\2>))/gs) {
    my ($el, $tag, $attrs, $kids) = ($1, $2, $3, $4 // ''); my ($name) = $attrs =~ /android:name="([^"]+)"/;
    if ($comp{$name}) { $comp{$name}[2] .= $kids } else { push @order, $name; $comp{$name} = [$tag, $attrs, $kids] } } }
my $t = $read->($main);
my $els = join '', map { my ($tag, $a, $k) = @{$comp{$_}}; "        <$tag$a>$k</$tag>\n" } @order;
$t =~ s/(\s*<application\b)/\n$uses$1/s if $uses; $t =~ s/(\s*<\/application>)/\n$els$1/s;
print $t;
PERL

# 4. android:lStar (API 31) is missing from framework-res.apk: a second "android" package declares it
cat > $T/fwx/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/fwx/res/values/attrs.xml <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt package -f -x -M $T/fwx/AndroidManifest.xml -S $T/fwx/res -F $T/fwx/fwx.apk

# 5. link app + library resources: R.java for the app and the resources apk Robolectric loads
S=""; for d in $T/aars/*/res; do S="$S -S $d"; done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
rc=0; aapt package -f -m --auto-add-overlay -M $MANIFEST -S src/main/res $S $A \
  -I $FW -I $T/fwx/fwx.apk -J $G -F $T/resources.ap_ > $T/aapt.log 2>&1 || rc=$?
grep -v 'is beyond type entryCount\|entry count inconsistent' $T/aapt.log >&2 || true   # noise from the 2nd -I
[ $rc -eq 0 ] || exit $rc

# 6. library R classes: R.<type> subclasses of the app's (static fields are inherited), so each
#    library's code finds its R fields without aapt writing a full R.java for every package
APP_R=$G/$(echo "$APP" | tr . /)/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for m in $T/aars/*/AndroidManifest.xml; do
  p=$(pkg "$m"); [ "$p" = "$APP" ] && continue; mkdir -p $G/$(echo "$p" | tr . /)
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > $G/$(echo "$p" | tr . /)/R.java
done

# 7. tell Robolectric where the manifest and the compiled resources are (what AGP writes for it)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/$MANIFEST" "$PWD/$T/resources.ap_" "$APP" > $T/test-classes/com/android/tools/test_config.properties
