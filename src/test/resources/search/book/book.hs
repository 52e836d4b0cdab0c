<?xml version="1.0" encoding="UTF-8"?>
<helpset>
  <title>Book</title>
  <maps><mapref location="map.xml"/></maps>
  <view>
    <title>Guide</title>
    <label>Search</label>
    <type>oracle.help.navigator.searchNavigator.SearchNavigator</type>
  </view>
  <view>
    <title>Notes</title>
    <type>oracle.help.navigator.searchNavigator.SearchNavigator</type>
  </view>
</helpset>
