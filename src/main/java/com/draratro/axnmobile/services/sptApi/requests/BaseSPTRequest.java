package com.draratro.axnmobile.services.sptApi.requests;

//this just defines the base class for all request
public class BaseSPTRequest {
}
