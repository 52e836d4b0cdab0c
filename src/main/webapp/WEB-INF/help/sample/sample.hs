<?xml version="1.0" encoding="UTF-8"?>
<helpset>
  <title>Sample Help</title>
  <maps><mapref location="map.xml"/></maps>
  <view>
    <label>Contents</label>
    <type>oracle.help.navigator.tocNavigator.TOCNavigator</type>
    <data>toc.xml</data>
  </view>
  <view>
    <label>Index</label>
    <type>oracle.help.navigator.keywordNavigator.KeywordNavigator</type>
    <data>index.xml</data>
  </view>
  <view>
    <label>Glossary</label>
    <type>oracle.help.navigator.glossary.GlossaryNavigator</type>
    <data>glossary.xml</data>
  </view>
  <view>
    <label>Search</label>
    <type>oracle.help.navigator.searchNavigator.SearchNavigator</type>
  </view>
</helpset>
