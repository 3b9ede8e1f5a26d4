package io.getrelevant.app.types;

public enum FacebookNotificationType {
    BIRTHDAY_REMINDER,
    COMMENT,					//Eg: <friend> commented on your photo in the album <album>.
    FRIEND_REQUEST,				//Eg: <friend> requested to be your friend.
    LIKE, 						//Eg: <friend> likes your post.
    INVITATION,					//Eg: <friend> invited you to redeem the coupon <coupon>.
    MESSAGE,					//Eg: You have a new message.
    TAGGED_IN_PHOTO,			//Eg: <friend> tagged you in a photo.
    WALL_POST					//Eg: <friend> posted on your timeline.
}
