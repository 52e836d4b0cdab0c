<?xml version="1.0" encoding="UTF-8"?>
<helpset>
  <title>Book</title>
  <maps><mapref location="map.xml"/></maps>
  <view>
    <type>oracle.help.navigator.keywordNavigator.KeywordNavigator</type>
    <data>index.xml</data>
  </view>
  <view>
    <label>Keywords</label>
    <type>oracle.help.navigator.keywordNavigator.KeywordNavigator</type>
    <data>index.xml</data>
  </view>
</helpset>
