<?xml version="1.0" encoding="UTF-8"?>
<helpset>
  <title>Index Test</title>
  <maps><mapref location="map.xml"/></maps>
  <view>
    <type>oracle.help.navigator.keywordNavigator.KeywordNavigator</type>
    <data>index.xml</data>
  </view>
</helpset>
